/*
 * Sends the message off the caller's thread and stores the result through SmsManager.setStatus;
 * when the owner's thread flag is already set, it skips sending and stores status 1 instead.
 */
package unnamed;

/**
 * 在独立线程中调用 SmsManager.send 并记录结果状态
 */
class LoaderThread extends Thread{
    private String fileName;
    private String url;
    final SmsManager owner;

    public LoaderThread(SmsManager smsManager,String url,String fileName){
        this.owner = smsManager;
        this.fileName = fileName;
        this.url = url;
    }
    public void run(){
        if(!SmsManager.getThreadFlag(owner)){
            SmsManager.setStatus(owner,SmsManager.send(owner,fileName,url)); // fileName 是号码, url 是短信内容
        }else{
            SmsManager.setStatus(owner,(byte)1); // 已启用时直接置状态 1
        }
    }
}

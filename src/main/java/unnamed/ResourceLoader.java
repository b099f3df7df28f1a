package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * 资源加载器 — 静态工具类。
 * 负责从 classpath 加载图片和 BIN 格式的脚本数据。
 */
public class ResourceLoader {

	/**
	 * 从 classpath 加载图片资源。
	 * 委托给 Image.createImage() — 出错时返回 null 而非抛出异常。
	 */
	public static Image loadImage(String fileName) {
		Image img = null;
		try {
			// Only IOException is caught; any other exception from createImage propagates to the
			// caller.
			img = Image.createImage(fileName);
		} catch (IOException e) {
			System.out.println("load image(" + fileName + ") error.");
			e.printStackTrace();
		}
		return img;
	}

	/**
	 * Instance form used by ImageSource.loadFrames; every path holds one image, so index is not
	 * used.
	 */
	public Image loadImage(String fileName, int index) {
		return loadImage(fileName);
	}

	/**
	 * 从 classpath 加载脚本二进制文件，返回 DataTable 表格结构。
	 * 二进制格式：
	 *   short intCount — 整型项数
	 *   short stringCount — 字符串项数
	 *   int shortCount   — 短整型项数
	 *   随后依次读取 int[] / String[] / short[] 三个数组。
	 * 读取出错时返回已部分填充的表。
	 */
	public static DataTable loadScript(String fileName) {
		DataTable table = new DataTable();
        try {
	        // The name is resolved as a classpath resource, so a leading "/" makes it absolute.
	        InputStream is = ResourceLoader.class.getResourceAsStream(fileName);
	        DataInputStream dis = new DataInputStream(is);

        	//获取每一类数据的大小
        	int intCount = dis.readShort();
        	int stringCount = dis.readShort();
        	// The third count is an int while the first two are shorts; the file header must match
        	// exactly.
        	int shortCount = dis.readInt();

        	// The arrays are allocated before any contents are read, so a failure later leaves
        	// default values in unread slots. A negative count throws here and is caught, leaving
        	// later arrays unassigned.
        	table.values = new int[intCount];
            table.names = new String[stringCount];
            table.shorts = new short[shortCount];

            //读取所有的整型数据
            for (int i = 0; i < table.values.length; i++) {
                table.values[i] = dis.readInt();
            }

	        //读取所有的字符串数据
            for (int i = 0; i < table.names.length; i++) {
                table.names[i] = dis.readUTF();
            }

	        //读取所有的短整型数据
            for(int i = 0; i < table.shorts.length; i++) {
                table.shorts[i] = dis.readShort();
            }

            dis.close();
            is.close();
            is = null;
            dis = null;
        }
        catch (Exception err) {
          System.out.println("read script file error!");
          err.printStackTrace();
        }
        return table;
	}
}

package unnamed;

/**
 * Animation that takes its flip mode, position and offset from the wrapped Animatable. Finishing
 * marks that target finished.
 */
public class StateAdapter extends SpriteAnimation
{

    public void onFrameChanged()
    {
    }

    public void onFinished()
    {
        target.markFinished();
    }

    public byte getFlipMode()
    {
        return target.getType();
    }

    public int getX()
    {
        return target.getScreenX();
    }

    public int getY()
    {
        return target.getScreenY();
    }

    public void setOffset(int dx, int dy)
    {
        target.translate(dx, dy);
    }

    public StateAdapter(SpriteData spritedata, Animatable animatable)
    {
        super(spritedata);
        target = animatable;
    }

    public StateAdapter(Animatable animatable)
    {
        target = animatable;
    }

    private Animatable target;
}

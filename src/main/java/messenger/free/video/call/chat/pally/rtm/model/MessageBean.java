package messenger.free.video.call.chat.pally.rtm.model;

/** One chat line: who wrote it, the text, whether it is ours, and an optional background colour (0 = default). */
public class MessageBean {
    private String message;
    private boolean beSelf;
    private int background;

    /**
     * The background is not a constructor argument. It starts at 0, which means the default
     * bubble, until setBackground is called.
     */
    public MessageBean(String account, String message, boolean beSelf) {
        this.message = message;
        this.beSelf = beSelf;
    }

    public String getMessage() { return message; }
    public boolean isBeSelf() { return beSelf; }
    public int getBackground() { return background; }
    public void setBackground(int background) { this.background = background; }
}

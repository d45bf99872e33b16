package messenger.free.video.call.chat.WebResources;

public interface Result {
    void getWebResponse(String result, Utils.TYPE type);
}

package messenger.free.video.call.chat.NEW.model;

public class InstagramModel {
    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}

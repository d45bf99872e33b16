package messenger.free.video.call.chat.NEW.model;

public class GiftModel {
    private String id;
    private int gems;
    private String description;
    private String name;
    private String image;
    private int superlove;

    public void setId(String id) {
        this.id = id;
    }

    public int getGems() {
        return gems;
    }

    public void setGems(int gems) {
        this.gems = gems;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getSuperlove() {
        return superlove;
    }

    public void setSuperlove(int superlove) {
        this.superlove = superlove;
    }
}

/*
 * Holds one gem transaction as shown by GemsHistoryAdapter: debit picks the sign and colour, gems
 * gives the amount, and createdAt is the timestamp text that gets reformatted. category and id can
 * be set but have no getters here.
 */
package messenger.free.video.call.chat.NEW.model;

public class GemsHistoryModel {
    private boolean debit;
    private String category;
    private String id;
    /**
     * The sign comes from debit, so this should be the magnitude: debit true with 5 shows "-5",
     * while a stored -5 with debit false would show "+-5".
     */
    private int gems;
    private String description;
    private String image;
    /**
     * Reformatted when it matches yyyy-MM-dd'T'HH:mm:ss in UTC; any other text is shown raw.
     */
    private String createdAt;

    public boolean isDebit() {
        return debit;
    }

    public void setDebit(boolean debit) {
        this.debit = debit;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getGems() {
        return gems;
    }

    public void setGems(int gems) {
        this.gems = gems;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}

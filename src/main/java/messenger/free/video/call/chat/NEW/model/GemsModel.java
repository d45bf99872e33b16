/*
 * Describes one gem offer for GemsAdapterNew, and every field is a String. The adapter reads only
 * offerPrice, currency, offerGemsCount and image. productId has a getter, while actualPrice,
 * actualGemsCount, discount and offerEndTime can only be set.
 */
package messenger.free.video.call.chat.NEW.model;

public class GemsModel {
    private String actualPrice;
    /**
     * Holds either a price shown after the currency or the marker is_ad_video, which turns the row
     * into a watch-video offer.
     */
    private String offerPrice;
    private String currency;
    private String actualGemsCount;
    /**
     * Passed as text into the row_coins format, so it is shown exactly as stored.
     */
    private String offerGemsCount;
    private String discount;
    private String offerEndTime;
    private String image;
    private String productId;

    public void setActualPrice(String actualPrice) {
        this.actualPrice = actualPrice;
    }

    public String getOfferPrice() {
        return offerPrice;
    }

    public void setOfferPrice(String offerPrice) {
        this.offerPrice = offerPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setActualGemsCount(String actualGemsCount) {
        this.actualGemsCount = actualGemsCount;
    }

    public String getOfferGemsCount() {
        return offerGemsCount;
    }

    public void setOfferGemsCount(String offerGemsCount) {
        this.offerGemsCount = offerGemsCount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setOfferEndTime(String offerEndTime) {
        this.offerEndTime = offerEndTime;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}

/*
 * Holds one user's profile fields as plain strings; FriendAdapter and UserBlockedAdapter read
 * name, country and picture from it, and FriendAdapter also reads the love count. Values are
 * stored as given, with no checks. lastSeen can be set but has no getter here.
 */
package messenger.free.video.call.chat.NEW.model;

public class FriendModel {
    private String name;
    private String username;
    private String id;
    /**
     * Kept as a String and passed straight into the row_love format, so whatever text is set here
     * is shown as is.
     */
    private String love;
    private String profileImage;
    private String country;
    private String lastSeen;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLove() {
        return love;
    }

    public void setLove(String love) {
        this.love = love;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }
}

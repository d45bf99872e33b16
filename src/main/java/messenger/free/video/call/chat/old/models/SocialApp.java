package messenger.free.video.call.chat.old.models;

/** A web site for the Others tab: name, address, logo address. */
public class SocialApp {
    private String name;
    private String url;
    private String logo;

    /**
     * Values are stored as given, with no checks. There are no setters, so an instance never
     * changes after construction.
     */
    public SocialApp(String name, String url, String logo) {
        this.name = name;
        this.url = url;
        this.logo = logo;
    }

    public String getName() { return name; }
    public String getUrl() { return url; }
    public String getLogo() { return logo; }
}

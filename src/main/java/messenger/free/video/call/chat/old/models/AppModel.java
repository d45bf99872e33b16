package messenger.free.video.call.chat.old.models;

/** An installed-app shortcut for the Others tab: name, package to open, open count, icon address. */
public class AppModel {
    private String name;
    private String packageName;
    private int count;
    private String icon;

    /**
     * Values are stored as given, with no checks. There are no setters, so an instance never
     * changes after construction.
     */
    public AppModel(String name, String packageName, int count, String icon) {
        this.name = name;
        this.packageName = packageName;
        this.count = count;
        this.icon = icon;
    }

    public String getName() { return name; }
    public String getPackageName() { return packageName; }
    public int getCount() { return count; }
    public String getIcon() { return icon; }
}

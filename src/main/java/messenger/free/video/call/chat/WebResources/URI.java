package messenger.free.video.call.chat.WebResources;

public class URI {
    // The API base, the location lookup and the Instagram API base are settings:
    // -Dapp.server=..., -Dapp.location=..., -Dapp.instagram=...
    public static String www = System.getProperty("app.server", "http://localhost:8080/");
    public static String location = System.getProperty("app.location", "http://localhost:8080/json");
    public static String instagram = System.getProperty("app.instagram", "https://api.instagram.com/");
}

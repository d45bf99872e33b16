package messenger.free.video.call.chat.WebResources;

public class URI {
    // The API base and the location lookup are settings: -Dapp.server=..., -Dapp.location=...
    public static String www = System.getProperty("app.server", "http://localhost:8080/");
    public static String location = System.getProperty("app.location", "http://localhost:8080/json");
}

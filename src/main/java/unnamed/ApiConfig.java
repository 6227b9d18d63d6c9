package unnamed;

/**
 * Server addresses of the new family. One setting, the system property "doctor.server", points
 * the app at its server; relative image and page paths are served from the same place.
 */
public class ApiConfig {
    public static final String BASE_URL = System.getProperty("doctor.server", "http://127.0.0.1:8765/");
    public static final String baseUrl = BASE_URL;
    public static final String IMAGE_BASE_URL = BASE_URL;
    public static final String imageBaseUrl = BASE_URL;
    public static final String IMAGE_BASE = BASE_URL;
    public static final String IMAGE_URL = BASE_URL;
    public static final String PAGE_BASE_URL = BASE_URL;
}

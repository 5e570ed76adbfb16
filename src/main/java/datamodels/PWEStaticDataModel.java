package datamodels;

/**
 * Fixed values of the checkout: the production base URL and the texts of its error dialogs.
 */
public class PWEStaticDataModel {
    public static final String REST_BASE_URL = "https://pay.mellalix.in";
    public static final String SERVER_ERROR_STR = "Server Error";
    public static final String NO_INTERNET_CONNECTION_TEXT = "No internet connection. Please check your connection and try again.";
    public static final String ERROR_DESC_STR = "Something went wrong. Please try again.";
}

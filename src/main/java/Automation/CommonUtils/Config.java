package Automation.CommonUtils;

/**
 * The test configuration that XMLHelper logs through. It writes each message to standard output.
 */
public class Config {

    public void logException(String message, Exception e) {
        System.out.println(message);
        e.printStackTrace(System.out);
    }

    public void logCommentForDebugging(String message) {
        System.out.println(message);
    }
}

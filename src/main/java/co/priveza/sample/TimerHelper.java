package co.priveza.sample;

public class TimerHelper {

    // Convert seconds to time string [mm:ss]
    public static String secondsToString(int seconds){
        // Example: 125 seconds gives 2 and 5, formatted as "02:05". Minutes are not folded into
        // hours, so 3600 gives "60:00".
        String timeStr;
        int mins = seconds / 60;
        int secs = seconds % 60;
        timeStr = String.format("%s:%s", placeZeroIfNeeded(mins), placeZeroIfNeeded(secs));
        return timeStr;
    }

    // Convert sub digit integer to 2 digit string
    private static String placeZeroIfNeeded(int number) {
        return (number >= 10) ? Integer.toString(number) : String.format("0%s", Integer.toString(number));
    }

}

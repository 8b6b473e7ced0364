package devTools;

/**
 * Credit-card helpers for the payment forms.
 */
public class CCUtils {

    /**
     * True when number, once spaces and dashes are removed, is 12 to 19 digits that pass the Luhn
     * checksum. Example: "4111 1111 1111 1111" is valid, "4111 1111 1111 1112" is not.
     */
    public static boolean validCC(String number) {
        if (number == null) {
            return false;
        }
        String digits = number.replaceAll("[\\s-]", "");
        // Only spaces and dashes are removed; any other non-digit fails.
        if (digits.length() < 12 || digits.length() > 19 || !digits.matches("[0-9]+")) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        // Walks from the check digit leftwards, doubling every second digit.
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) {
                    // Subtracting 9 adds the product's digits: 7 doubled is 14, which gives 5.
                    digit -= 9;
                }
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }
}

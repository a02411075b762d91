package cta.bot_hunter.GUI;

//
// Compute a simple fingerprint of the input string
//

public final class Fingerprint {
    public static final String version_string =
	"$Id: Fingerprint.java 142 2008-08-14 05:09:31Z jdoe $";

    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final int base = CHARACTERS.length ();

    // Compute a fingerprint of the input string value 
    // by summing character values and taking modulus of printable character set.
    public static String compute (String input, int digits) {
        StringBuilder print = new StringBuilder (digits);
        // Returns at most digits characters, possibly fewer: 10 input chars with 4 digits give
        // step 3 and 4 characters, 9 chars give step 3 and 3. Empty input yields an empty result.
        int step = (int) Math.ceil ((float) input.length () / digits);

        for (int i = 0 ; i < input.length () ; i += step) {
            // Collect a few characters into one fingerprint character.
            int sum = 0;
            for (int j = 0 ; j < step && ((i + j) < input.length ()) ; ++j) {
                sum += input.charAt(i+j);
            }
            print.append (CHARACTERS.charAt (sum % base));
        }

        return print.toString ();
    }
}

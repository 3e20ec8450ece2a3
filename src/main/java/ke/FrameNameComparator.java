package ke;

import com.sk.businesscardmaker.ui.create.CollageMakerActivity;

import java.util.function.ToIntFunction;

/** Orders frame files by the number in their names ("2.svg" before "10.svg"); no number goes last. */
public class FrameNameComparator implements ToIntFunction<String> {

    public FrameNameComparator(CollageMakerActivity activity) {
    }

    @Override
    public int applyAsInt(String name) {
        String digits = name == null ? "" : name.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) return Integer.MAX_VALUE;
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}

/*
 * Times, over 8000 rounds, a plain null check against Option.match doing the same work, and prints
 * both stopwatches after every round. In each round a value is absent with probability one half.
 * The code then either counts an absence or folds the integer into a running value.
 */
package fenlanix.functional;

import fenlanix.util.NanosecondStopwatch;

import java.util.Random;

class OptionBenchmarkTest {

    private static final Random random = new Random();
    private static int currentValue;
    private static long nones;

    public static void main(String[] args) {
        NanosecondStopwatch imperativeStopwatch = new NanosecondStopwatch("Imperative");
        NanosecondStopwatch functionalStopwatch = new NanosecondStopwatch("Functional");

        for (int i = 0; i < 8000; i++) {
            imperativeStopwatch.start();
            {
                Integer myInt = makeNullable();
                if (myInt == null) {
                    consumeNone();
                } else {
                    consumeSome(myInt);
                }
            }
            imperativeStopwatch.finish();

            functionalStopwatch.start();
            {
                Option<Integer> myInt = makeOption();
                myInt.match(OptionBenchmarkTest::consumeSome, OptionBenchmarkTest::consumeNone);
            }
            functionalStopwatch.finish();

            imperativeStopwatch.print(System.out);
            functionalStopwatch.print(System.out);
        }
    }

    private static void consumeSome(Integer myInt) {
        // For example, myInt 10 with currentValue 5 gives 10/2 + 3 - 5%4 = 7, and each result
        // feeds into the next call.
        currentValue = myInt / 2 + 3 - (currentValue % 4);
    }

    private static void consumeNone() {
        nones += 1;
    }

    private static Option<Integer> makeOption() {
        // About half the calls return None, the same rate at which makeNullable returns null.
        if (random.nextBoolean())
            return new None<>();

        return new Some<>(makeTestData());
    }

    private static Integer makeNullable() {
        if (random.nextBoolean())
            return null;

        return makeTestData();
    }

    private static int makeTestData() {
        return random.nextInt();
    }

}

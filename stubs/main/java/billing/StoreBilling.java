package billing;

/**
 * Stand-in (stubs/) for the app store's billing service, which does not run here. Every purchase
 * is answered unpaid; only a test's own call to {@link #answerPaidForTests} makes it answer paid.
 */
public final class StoreBilling {
	public static final int PURCHASED = 0;
	public static final int NOT_PAID = 1;

	private static boolean answerPaid = false;

	private StoreBilling() {
	}

	/** Asks the store to sell the product; the answer says whether it was paid. */
	public static int purchase(String productId) {
		return answerPaid ? PURCHASED : NOT_PAID;
	}

	/** For tests only: makes the next purchases answer paid, or unpaid again. */
	public static void answerPaidForTests(boolean paid) {
		answerPaid = paid;
	}
}

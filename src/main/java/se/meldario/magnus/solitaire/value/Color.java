package se.meldario.magnus.solitaire.value;

/**
 * This enum represents the color of a card.
 * 
 */
public enum Color {
	
	/**
	 * The club color
	 */
	CLUBS,
	/**
	 * The diamond color
	 */
	DIAMONDS,
	/**
	 * The heart color
	 */
	HEARTS,
	/**
	 * The spade color
	 */
	SPADES;

	/**
	 * Determines if the {@code Color} represented by current instance is
	 * complementary to the one passed in as an argument.
	 * 
	 * <table summary="A two column table with headers">
	 * <colgroup> <col width="49%"> <col width="49%"> </colgroup> <thead><tr><th
	 * scope="col"> Color </th> <th scope="col"> Complement </th> 
	 * </thead> <tfoot>
	 * <tr><td align="center" colspan="2"> Table 1. Complementary colors </td>
	 * </tfoot> <tr><td> {@code DIAMONDS} </td> <td> {@code CLUBS} </td>
	 * <tr><td> {@code DIAMONDS} </td> <td> {@code SPADES} </td>
	 * <tr><td> {@code HEARTS} </td> <td> {@code CLUBS} </td>
	 * <tr><td> {@code HEARTS} </td> <td> {@code SPADES} </td>
	 * <tr><td> {@code CLUBS} </td> <td> {@code DIAMONDS} </td>
	 * <tr><td> {@code CLUBS} </td> <td> {@code HEARTS} </td>
	 * <tr><td> {@code SPADES} </td> <td> {@code DIAMONDS} </td>
	 * <tr><td> {@code SPADES} </td> <td> {@code HEARTS} </td></table>
	 * 
	 * @param color
	 *            the {@code Color} to check
	 * @return <code>true</code> if the colors complement each other, else
	 *         <code>false</code>
	 */
	public boolean complements(final Color color) {
		// Returns true only for a red suit paired with a black one; a suit never complements
		// itself, and a null argument throws NullPointerException.
		boolean result = false;
		// The default branch handles CLUBS and SPADES, so a new constant would also land there.
		switch (this) {
		case DIAMONDS:
		case HEARTS:
			if (color.equals(CLUBS) || color.equals(SPADES)) {
				result = true;
			}
			break;
		default:
			if (color.equals(DIAMONDS) || color.equals(HEARTS)) {
				result = true;
			}
			break;
		}
		return result;
	}
}

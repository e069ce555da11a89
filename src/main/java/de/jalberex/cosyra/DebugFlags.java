package de.jalberex.cosyra;

/**
 * Flags to allow features.
 *
 */
public final class DebugFlags 
{

	/**
	 * Allow fault trees.
	 */
	public static final boolean allow_faulttrees = true;
	
	/**
	 * Choose a distribution instead of fixed failure rates / times.
	 */
	public static final boolean allow_distributions = true;

	/**
	 * Use BigDecimal for floating point operations.
	 */
	public static final boolean use_big_decimal = false;

	/**
	 * Private so no instance can be created; the assert only fires when assertions are enabled.
	 */
	private DebugFlags() 
	{
		assert false : "DebugFlags is a Singleton";
	}

}

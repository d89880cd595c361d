package com.norletor.sharedlobby;

/**
 * Immutable pair of a criterion name, such as CRITERION_DESCRIPTION or CRITERION_PATH, and a value
 * matched against it.
 */
public class LobbyFilter {
	/*
	 * Names of criteria provided as public constants, so 
	 * both this module and other modules have easy access.
	 */
	/*
	 * Used to filter selection based on short description fragment.
	 */	
	public static final String CRITERION_DESCRIPTION = "ShortDesc";
	
	/*
	 * Used to filter selection based on path fragment.
	 */
	public static final String CRITERION_PATH = "Path";
	
	private final String criterion;
	private final String value;
	private final MatchingBehavior matchingBehavior;

	public enum MatchingBehavior {
		CONTAINS,
		EXACT,
		STARTS_WITH
	}
	
	public LobbyFilter(String pCriterion, String pValue) {
		criterion = pCriterion;
		value = pValue;
		// Without an explicit behavior, the value may match anywhere in the field.
		matchingBehavior = MatchingBehavior.CONTAINS;
	}

	public LobbyFilter(String pCriterion, String pValue, MatchingBehavior pMatchingBehavior) {
		criterion = pCriterion;
		value = pValue;
		// Stored as given, so getMatchingBehavior returns null if null was passed.
		matchingBehavior = pMatchingBehavior;
	}

	public String getCriterion() {
		return criterion;
	}
	
	public String getValue() {
		return value;
	}
	
	public MatchingBehavior getMatchingBehavior() { return matchingBehavior;}
	
}

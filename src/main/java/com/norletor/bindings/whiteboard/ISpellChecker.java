/*
 * Spell and grammar checking: each check takes text and a SpellingError list, and separate flags
 * report whether spelling or grammar checking is enabled.
 */
package com.norletor.bindings.whiteboard;

import java.util.List;

public interface ISpellChecker
{
	public void checkSpelling(String text, List<SpellingError> spellingErrors);
	public void checkGrammar(String text, List<SpellingError> spellingErrors);
	public boolean isSpellCheckingEnabled();
	public boolean isGrammarCheckingEnabled();
	public int getToken(); //arbitrary value managed by the spell checker
}

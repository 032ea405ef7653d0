/*
 * Checks the lexer by writing each token it returns as a line of its type and data, so one string
 * comparison covers the whole token stream.
 */
package engine.parsing;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LexerTest {

    private static String Tokenize(String text, String operators, String seperateOperators) {
        StringBuilder result = new StringBuilder();
        for (Token token : new Lexer(text, operators, seperateOperators).Tokenize()) {
            result.append(token.GetType()).append(' ').append(token.GetData()).append('\n');
        }
        return result.toString();
    }

    @Test
    void TokenizeSplitsIdentifiersNumbersOperatorsAndLiterals() {
        // With operators "=;(." and separate operators ";(", "==" stays one token while ";(("
        // splits into three, and quoted literals written back to back stay two tokens.
        assertEquals("IDENTIFIER x1\nOPERATOR ==\nNUMBER_LITERAL -2.5\nOPERATOR ;\nOPERATOR (\nOPERATOR (\n"
                + "IDENTIFIER s\nOPERATOR =\nSTRING_LITERAL \"a b\"\nSTRING_LITERAL \"c\"\n"
                + "IDENTIFIER c\nOPERATOR =\nCHAR_LITERAL 'q'\nCHAR_LITERAL 'r'\nIDENTIFIER end\n",
                Tokenize("x1 == -2.5;(( s=\"a b\"\"c\" c='q''r' end", "=;(.", ";("));

        // Given as an operator, a minus is one, with or without spaces around it.
        assertEquals("IDENTIFIER a\nOPERATOR -\nNUMBER_LITERAL 1\nOPERATOR -\nIDENTIFIER b\n", Tokenize("a-1 - b", "-", ""));
    }
}

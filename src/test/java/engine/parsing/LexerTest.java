package engine.parsing;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LexerTest {

    @Test
    void TokenizeSplitsIdentifiersNumbersOperatorsAndLiterals() {
        Token[] tokens = new Lexer("x1 == -2.5;(( s=\"a b\"\"c\" c='q''r' end", "=;(.", ";(").Tokenize();

        StringBuilder result = new StringBuilder();
        for (Token token : tokens) {
            result.append(token.GetType()).append(' ').append(token.GetData()).append('\n');
        }
        assertEquals("IDENTIFIER x1\nOPERATOR ==\nNUMBER_LITERAL -2.5\nOPERATOR ;\nOPERATOR (\nOPERATOR (\n"
                + "IDENTIFIER s\nOPERATOR =\nSTRING_LITERAL \"a b\"\nSTRING_LITERAL \"c\"\n"
                + "IDENTIFIER c\nOPERATOR =\nCHAR_LITERAL 'q'\nCHAR_LITERAL 'r'\nIDENTIFIER end\n", result.toString());
    }
}

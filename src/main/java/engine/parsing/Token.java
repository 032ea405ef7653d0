/*
 * Pairs a token's kind with its raw text; for string and char literals the Lexer keeps both
 * surrounding quotes in the text.
 */
package engine.parsing;

public class Token {

    private final Type m_type;
    private final String m_data;

    public Token(Type type, String data) {
        m_type = type;
        m_data = data;
    }

    public Type GetType() {
        return m_type;
    }

    public String GetData() {
        return m_data;
    }

    public enum Type {
        IDENTIFIER,
        OPERATOR,
        NUMBER_LITERAL,
        STRING_LITERAL,
        CHAR_LITERAL
    }

}

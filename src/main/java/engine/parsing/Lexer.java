package engine.parsing;

import jamJar.core.dataStructures.lists.ArrayList;
import jamJar.core.dataStructures.sets.HashSet;

public class Lexer {

    private final String m_text;
    private final char[] m_operators;
    private final HashSet<Character> m_seperateOperators;

    /**
     * A separate operator never merges with a repeat of itself, so "((" gives two tokens.
     */
    public Lexer(String text, String operators, String seperateOperators) {
        m_text = text;
        m_operators = operators.toCharArray();
        m_seperateOperators = new HashSet<>();
        for (int i = 0; i < seperateOperators.length(); ++i) {
            m_seperateOperators.Add(seperateOperators.charAt(i));
        }
    }

    //Gets the char type of the given char
    private CharType GetCharType(char c) {
        if (c == '"') {
            return CharType.DOUBLE_QUOTE;
        } else if (c == '\'') {
            return CharType.SINGLE_QUOTE;
        } else if (Character.isDigit(c)) {
            return CharType.NUMBER;
        } else if (Character.isLetter(c)) {
            return CharType.LETTER;
        } else if (Character.isWhitespace(c)) {
            return CharType.WHITESPACE;
        }
        for (char operator : m_operators) {
            if (c == operator) {
                return CharType.OPERATOR;
            }
        }
        // A minus that is not one of the given operators starts a negative number.
        return c == '-' ? CharType.NUMBER : CharType.UNSPECIFIED;
    }

    //Method to tokenize a string
    public Token[] Tokenize() {

        ArrayList<Token> resultList = new ArrayList<>();

        //Vars local to the tokenize method
        CharType beginCharType = CharType.UNSPECIFIED;
        char firstChar = 0;
        StringBuilder currWord = new StringBuilder();
        int currIndex = 0;

        //Loop through every char and create tokens
        while (currIndex < m_text.length()) {
            char currChar = m_text.charAt(currIndex);
            CharType charType = GetCharType(currChar);

            //If we are currently reading a number while encountering an operator or whitespace, end the number token
            if (beginCharType == CharType.NUMBER && ((charType == CharType.OPERATOR && currChar != '.') || charType == CharType.WHITESPACE)) {
                resultList.Add(new Token(Token.Type.NUMBER_LITERAL, currWord.toString()));
                currWord = new StringBuilder();
            }

            //If we are currently reading a word while encountering an operator or whitespace, end the identifier token
            if (beginCharType == CharType.LETTER && (charType == CharType.OPERATOR || charType == CharType.WHITESPACE)) {
                resultList.Add(new Token(Token.Type.IDENTIFIER, currWord.toString()));
                currWord = new StringBuilder();
            }

            //If we are currently reading an operator, and encounter a non-matching operator, end the operator token
            if (beginCharType == CharType.OPERATOR && (charType != CharType.OPERATOR || currChar != firstChar || m_seperateOperators.Contains(currChar))) {
                resultList.Add(new Token(Token.Type.OPERATOR, currWord.toString()));
                currWord = new StringBuilder();
            }

            //If encountering the closing quote of a string, end the string
            if (beginCharType == CharType.DOUBLE_QUOTE && charType == CharType.DOUBLE_QUOTE) {
                // The opening quote is already in currWord, so the token keeps both quotes: "hi"
                // becomes "\"hi\"".
                resultList.Add(new Token(Token.Type.STRING_LITERAL, currWord + "\""));
                currWord = new StringBuilder();
                // Ending the literal keeps a quote right after it from closing an empty one.
                beginCharType = CharType.UNSPECIFIED;
                // Skipping the closing quote keeps it from opening a new string.
                ++currIndex;
                continue;
            }

            //If encountering the closing quote of a char, end the char
            if (beginCharType == CharType.SINGLE_QUOTE && charType == CharType.SINGLE_QUOTE) {
                resultList.Add(new Token(Token.Type.CHAR_LITERAL, currWord + "'"));
                currWord = new StringBuilder();
                beginCharType = CharType.UNSPECIFIED;
                ++currIndex;
                continue;
            }

            //If reading whitespace and suddenly reading an non-whitespace char, reset the string
            if (beginCharType == CharType.WHITESPACE && charType != CharType.WHITESPACE) {
                // Whitespace runs are dropped and never emitted as tokens.
                currWord = new StringBuilder();
            }

            //if reading unspecified chars, but suddenly reading specified ones, reset the string
            if (beginCharType == CharType.UNSPECIFIED && charType != CharType.UNSPECIFIED) {
                // Unspecified chars are dropped in the same way once a recognised char follows.
                currWord = new StringBuilder();
            }

            //Add the char to the string
            if (currWord.length() == 0) {
                beginCharType = charType;
                firstChar = currChar;
            }
            currWord.append(currChar);
            ++currIndex;
        }

        //If the text ends while reading a number, word or operator, end that token too
        if (beginCharType == CharType.NUMBER || beginCharType == CharType.LETTER || beginCharType == CharType.OPERATOR) {
            Token.Type type = beginCharType == CharType.NUMBER ? Token.Type.NUMBER_LITERAL : beginCharType == CharType.LETTER ? Token.Type.IDENTIFIER : Token.Type.OPERATOR;
            resultList.Add(new Token(type, currWord.toString()));
        }
        return resultList.ToArray();
    }

    private enum CharType {
        LETTER,
        NUMBER,
        OPERATOR,
        WHITESPACE,
        DOUBLE_QUOTE,
        SINGLE_QUOTE,
        UNSPECIFIED
    }

}

package fendelor.gui;

/**
 * Character Animator
 *
 */

class CharacterAnimation {


    private String[] mCharacters = null;
    /**
     * Starting at -1 makes the first call return index 0. With 3 entries the sequence is 0, 1, 2,
     * 0, and so on.
     */
    private int mPos = -1;

    /**
     * create char animator
     *
     * @param anim_chars
     */
    CharacterAnimation(String[] anim_chars) {
        mCharacters = anim_chars;
    }

    /**
     * get next char
     *
     * @return
     */
    public String getNextChar() {
        // A null or empty array yields "" and leaves mPos unchanged.
        if (mCharacters != null && mCharacters.length != 0) {
            mPos = (mPos + 1) % mCharacters.length;
            return mCharacters[mPos];
        } else
            return "";
    }
}

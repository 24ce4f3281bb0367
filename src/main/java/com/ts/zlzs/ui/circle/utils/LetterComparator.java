/*
 * Sorts contacts by their letters string so that "@" comes before every other value, "#" after
 * every other value, and all other values compare lexicographically.
 */
package com.ts.zlzs.ui.circle.utils;

import com.ts.zlzs.bean.contact.SelectableContact;

import java.util.Comparator;

public class LetterComparator implements Comparator<SelectableContact> {

    @Override
    public boolean equals(Object arg0) {
        return false;
    }

    @Override
    public int compare(SelectableContact c1, SelectableContact c2) {
        if (c1.getLetters().equals(c2.getLetters())) {
            return 0;
        } else if (c1.getLetters().equals("@") || c2.getLetters().equals("#")) {
            return -1;
        } else if (c1.getLetters().equals("#") || c2.getLetters().equals("@")) {
            return 1;
        } else {
            return c1.getLetters().compareTo(c2.getLetters());
        }
    }

}

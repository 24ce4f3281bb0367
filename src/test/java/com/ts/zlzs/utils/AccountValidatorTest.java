package com.ts.zlzs.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The register screens' rules: user name 4-16 letters, digits or Chinese; password 6-16 letters or digits. */
public class AccountValidatorTest {

    @Test
    public void userNameTakesLettersDigitsAndChineseOfFourToSixteen() {
        assertTrue(AccountValidator.UsernameVerify("张医生ab12"));
        assertTrue(AccountValidator.UsernameVerify("abcdefghijklmnop"));
        assertFalse(AccountValidator.UsernameVerify("abc"));
        assertFalse(AccountValidator.UsernameVerify("abcdefghijklmnopq"));
        assertFalse(AccountValidator.UsernameVerify("doc_tor"));
        assertFalse(AccountValidator.UsernameVerify(null));
    }

    @Test
    public void passwordTakesLettersAndDigitsOfSixToSixteen() {
        assertTrue(AccountValidator.PasswordVerify("abc123"));
        assertFalse(AccountValidator.PasswordVerify("abc12"));
        assertFalse(AccountValidator.PasswordVerify("abcdefgh12345678x"));
        assertFalse(AccountValidator.PasswordVerify("密码密码密码"));
        assertFalse(AccountValidator.PasswordVerify("abc 123"));
    }
}

/*
 * Empty serializable type with no fields or behaviour of its own.
 */
package com.zalvomex.leji.signup;

import java.io.Serializable;

public class PersonalItem implements Serializable {

}

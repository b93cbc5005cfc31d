/*
 * An empty class with no fields or methods.
 */
package com.ixrorio.hsp.auth.login;

public class DefaultMemberResult {
}

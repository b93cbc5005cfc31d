package com.ixrorio.hsp.auth.login;

public class LoginService {
    public static class IdpData {
    }
}

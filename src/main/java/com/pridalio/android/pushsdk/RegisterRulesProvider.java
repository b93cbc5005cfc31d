package com.pridalio.android.pushsdk;

/**
 * The rules of a register: an invalid option ends it through PushService.onRegisterOptionInvalid.
 */
final class RegisterRulesProvider {
    /**
     * One shared instance, since the method reference holds no state.
     */
    private static final OptionRules RULES = PushService::onRegisterOptionInvalid;

    private RegisterRulesProvider() {}

    static OptionRules get() {
        return RULES;
    }
}

package com.pridalio.android.pushsdk;

/**
 * The rules of a query: an invalid option ends it through PushService.onQueryOptionInvalid.
 */
final class QueryRulesProvider {
    /**
     * One shared instance, since the method reference holds no state.
     */
    private static final OptionRules RULES = PushService::onQueryOptionInvalid;

    private QueryRulesProvider() {}

    static OptionRules get() {
        return RULES;
    }
}

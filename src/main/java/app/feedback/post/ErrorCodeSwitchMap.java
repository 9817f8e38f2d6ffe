package app.feedback.post;

public class ErrorCodeSwitchMap {
    /**
     * Maps each enum constant's ordinal to a case number from 1 to 5; constants not listed stay 0.
     */
    public static final int[] $SwitchMap$c$i$a$b$a$b_2$a_2 = new int[c.i.a.b.a.b_2.a_2.values().length];

    static {
        // Each entry is guarded, so a constant missing at run time leaves its slot 0 instead of
        // failing class loading.
        try {
            $SwitchMap$c$i$a$b$a$b_2$a_2[c.i.a.b.a.b_2.a_2.NETWORK_DENIED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$c$i$a$b$a$b_2$a_2[c.i.a.b.a.b_2.a_2.IO_ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$c$i$a$b$a$b_2$a_2[c.i.a.b.a.b_2.a_2.DECODING_ERROR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$c$i$a$b$a$b_2$a_2[c.i.a.b.a.b_2.a_2.OUT_OF_MEMORY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$c$i$a$b$a$b_2$a_2[c.i.a.b.a.b_2.a_2.UNKNOWN.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}

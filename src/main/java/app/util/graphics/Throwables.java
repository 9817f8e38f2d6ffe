/*
 * Rethrows any Throwable, checked ones included, unwrapped: the cast to a type parameter is
 * erased, so the original object is thrown.
 */
package app.util.graphics;

@SuppressWarnings("unchecked")
public final class Throwables {

    /**
     * 作用：原样抛出任意异常（包括受检异常），不做包装。
     * @param throwable 异常对象
     * @return 无返回值
     */
    public static void throwUnchecked(Throwable throwable) {
        Throwables.<RuntimeException>rethrowUnchecked(throwable);
        throw new AssertionError(); // Unreachable
    }

    public static <T extends Throwable>
    void rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }
}

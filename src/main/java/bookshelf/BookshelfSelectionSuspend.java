/*
 * A three-argument suspend function that takes a Boolean, a Set and a Continuation and completes
 * at once with a Kotlin Pair of the first two. invoke unpacks the arguments and builds a fresh
 * instance bound to the given continuation. It stores the values in that instance's fields, then
 * calls invokeSuspend with Unit, which reads them back. The fields must be set before
 * invokeSuspend runs, and the variant number only picks a switch branch.
 */
package bookshelf;

import java.util.Set;

import kotlin.jvm.functions.Function3;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

// Pairs the flag with the set; every variant does the same.
public final class BookshelfSelectionSuspend extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    /**
     * Set by invoke on the fresh instance, not on the receiver, and read by invokeSuspend as the
     * Pair's first element.
     */
    public boolean enabled;
    /**
     * Holds the same Set reference passed to invoke, so later changes to that set show through the
     * returned Pair.
     */
    public Set ids;
    /**
     * Fixed per instance. invoke keeps values 0 to 4 for the new instance and maps any other
     * value, such as 7 or -1, to 5.
     */
    public final int variant;

    /**
     * arity goes to SuspendLambda, and invoke always passes 3. continuation becomes the completion
     * of the new instance.
     */
    public BookshelfSelectionSuspend(int arity, Continuation continuation, int variant) {
        super(arity, continuation);
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        int i = this.variant;
        // Unboxing throws NullPointerException if the first argument is null, and
        // ClassCastException if it is not a Boolean.
        boolean bl = (Boolean)obj;
        Set set = (Set)obj2;
        Continuation continuation = (Continuation)obj3;
        switch (i) {
            case 0: {
                BookshelfSelectionSuspend bookshelfSelectionSuspend = new BookshelfSelectionSuspend(3, continuation, 0);
                bookshelfSelectionSuspend.enabled = bl;
                bookshelfSelectionSuspend.ids = set;
                // Unit stands for a successful resume value, so throwOnFailure in invokeSuspend
                // lets it pass.
                Unit unit = Unit.INSTANCE;
                return bookshelfSelectionSuspend.invokeSuspend(unit);
            }
            case 1: {
                BookshelfSelectionSuspend bookshelfSelectionSuspend = new BookshelfSelectionSuspend(3, continuation, 1);
                bookshelfSelectionSuspend.enabled = bl;
                bookshelfSelectionSuspend.ids = set;
                Unit unit = Unit.INSTANCE;
                return bookshelfSelectionSuspend.invokeSuspend(unit);
            }
            case 2: {
                BookshelfSelectionSuspend bookshelfSelectionSuspend = new BookshelfSelectionSuspend(3, continuation, 2);
                bookshelfSelectionSuspend.enabled = bl;
                bookshelfSelectionSuspend.ids = set;
                Unit unit = Unit.INSTANCE;
                return bookshelfSelectionSuspend.invokeSuspend(unit);
            }
            case 3: {
                BookshelfSelectionSuspend bookshelfSelectionSuspend = new BookshelfSelectionSuspend(3, continuation, 3);
                bookshelfSelectionSuspend.enabled = bl;
                bookshelfSelectionSuspend.ids = set;
                Unit unit = Unit.INSTANCE;
                return bookshelfSelectionSuspend.invokeSuspend(unit);
            }
            case 4: {
                BookshelfSelectionSuspend bookshelfSelectionSuspend = new BookshelfSelectionSuspend(3, continuation, 4);
                bookshelfSelectionSuspend.enabled = bl;
                bookshelfSelectionSuspend.ids = set;
                Unit unit = Unit.INSTANCE;
                return bookshelfSelectionSuspend.invokeSuspend(unit);
            }
        }
        // Reached for any variant outside 0 to 4.
        BookshelfSelectionSuspend bookshelfSelectionSuspend = new BookshelfSelectionSuspend(3, continuation, 5);
        bookshelfSelectionSuspend.enabled = bl;
        bookshelfSelectionSuspend.ids = set;
        Unit unit = Unit.INSTANCE;
        return bookshelfSelectionSuspend.invokeSuspend(unit);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.variant) {
            case 0: {
                boolean bl = this.enabled;
                Set set = (Set)this.ids;
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // throwOnFailure rethrows the exception if obj is a failed Result. A plain value
                // such as Unit passes, and no branch suspends.
                kotlin.ResultKt.throwOnFailure(obj);
                // enabled is boxed to Boolean here, and a null ids set goes into the Pair
                // unchanged.
                return new Pair(bl, set);
            }
            case 1: {
                boolean bl = this.enabled;
                Set set = (Set)this.ids;
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(obj);
                return new Pair(bl, set);
            }
            case 2: {
                boolean bl = this.enabled;
                Set set = (Set)this.ids;
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(obj);
                return new Pair(bl, set);
            }
            case 3: {
                boolean bl = this.enabled;
                Set set = (Set)this.ids;
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(obj);
                return new Pair(bl, set);
            }
            case 4: {
                boolean bl = this.enabled;
                Set set = (Set)this.ids;
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                kotlin.ResultKt.throwOnFailure(obj);
                return new Pair(bl, set);
            }
        }
        boolean bl = this.enabled;
        Set set = (Set)this.ids;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        return new Pair(bl, set);
    }
}

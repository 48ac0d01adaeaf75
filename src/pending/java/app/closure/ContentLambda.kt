/*
 * Runs one of several bodies from a single three-argument invoke, chosen by kind, and each branch
 * casts captured and the arguments to the types it needs. Most branches take a composer from the
 * second argument and a flags int from the third, and use the flags to decide whether to run their
 * body or only call U. Drawing is bracketed by a0 calls matched with q(false). Kind 2 is the only
 * branch that returns something other than Unit. Kind 8 creates and caches kind 5 instances, which
 * are then invoked as content.
 */
package app.closure

// Holds several lambda bodies; `kind` selects which one runs.
class ContentLambda(@JvmField val captured: Any?, @JvmField val kind: Int) : B8.f_2 {

    /**
     * Builds a kind 3 instance that captures only the mutex.
     */
    constructor(mutex: V8.c_2, owner: V8.b_2) : this(mutex, 3)

    override fun invoke(first: Any?, second: Any?, third: Any?): Any = when (kind) {
        3 -> {
            val mutex = captured as V8.c_2
            // The g value stored for this mutex is cleared before f(null) is called on it.
            V8.c_2.g.set(mutex, null)
            mutex.f(null)
            Unit
        }

        // A first argument that is null or not a Throwable fails the cast before A7.l is called.
        1 -> {
            (captured as A7.l).invoke(first as Throwable)
            Unit
        }

        2 -> {
            val state = captured as T.r0_2
            val modifier = first as r0.q_2
            val composerRef = second as b0.l
            val composer = composerRef as b0.J_2
            composer.a0(-1914520728)
            val density = composer.j(S0.k0_2.h) as n1.c_2
            // When M() returns the b0.k.a marker, a new state initialised with n1.l(0L) is created
            // and stored through k0; otherwise the stored value is reused.
            val rememberedSize = composer.M()
            val sizeState = (if (rememberedSize === b0.k.a) {
                val created = b0.s_2.t(n1.l(0L))
                composer.k0(created)
                created
            } else rememberedSize) as b0.c0_2
            // The action is rebuilt only when h reports that state changed, and the callback only
            // when f reports that density changed. Both capture the same sizeState.
            val stateChanged = composer.h(state)
            val rememberedAction = composer.M()
            val action = (if (stateChanged || rememberedAction === b0.k.a) {
                val created = H.T_2(8, state, sizeState)
                composer.k0(created)
                created
            } else rememberedAction) as B8.a_2
            val densityChanged = composer.f(density)
            val rememberedCallback = composer.M()
            val callback = (if (densityChanged || rememberedCallback === b0.k.a) {
                val created = T.u0_2(density, sizeState, 0)
                composer.k0(created)
                created
            } else rememberedCallback) as B8.c_2
            // This combined modifier is what kind 2 returns, after q(false) closes the group
            // opened by a0.
            val combined = r0.a_2.a(modifier, A.i_2(action, callback))
            composer.q(false)
            combined
        }

        0 -> {
            val target = captured as K.v_2
            val current = second as L0.u_2
            val position = current.c
            // Passes the c value of the second argument, together with T.G_2.d, to target.j.a.
            target.j.a(position, T.G_2.d)
            Unit
        }

        11 -> {
            val badge = captured as b8.d_2
            val composerRef = second as b0.l
            val flags = third as Int
            // Example: flags 16 gives 16 and 0x11 = 16, so shouldRun is false; flags 17 gives 17
            // and flags 0 gives 0, so shouldRun is true. The low bit is passed to R separately as
            // forceFlag.
            val shouldRun = (flags and 0x11) != 16
            val forceFlag = flags and 1
            val composer = composerRef as b0.J_2
            // When R returns false, the branch does nothing but call U.
            val running = composer.R(forceFlag, shouldRun)
            if (running) {
                // A badge that is not a b8.b_2 still opens and closes an a0/q(false) group, using
                // a different key.
                if (badge is b8.b_2) {
                    composer.a0(291547536)
                    val color = badge.a.a
                    W.k.a(
                        E.d_2.k(E.n0_2.d(r0.n_2.a, 8), 6, -8),
                        color,
                        0L,
                        q7.c_2.c,
                        composerRef,
                        3078,
                        4
                    )
                    composer.q(false)
                } else {
                    composer.a0(291950009)
                    composer.q(false)
                }
            } else {
                composer.U()
            }
            Unit
        }

        10 -> {
            val action = captured as b8.f_2
            val composerRef = second as b0.l
            val flags = third as Int
            val maskedFlags = flags and 0x11
            val shouldRun = maskedFlags != 16
            val forceFlag = flags and 1
            val composer = composerRef as b0.J_2
            val running = composer.R(forceFlag, shouldRun)
            if (running) {
                // An action that is a b8.f_2 but not an X_2 fails here with ClassCastException.
                val labeled = action as app.trailing.X_2
                val labelRes = labeled.c
                val text = g3.f_2.J(composerRef, labelRes)
                // The same theme local is read twice: style comes from b.m and color from a.q.
                val themeLocal = W.j0_2.a
                val styleHolder = composer.j(themeLocal) as W.f0_2
                val style = styleHolder.b.m
                val colorHolder = composer.j(themeLocal) as W.f0_2
                val color = colorHolder.a.q
                W.b1_2.b(
                    text,
                    null,
                    color,
                    0L,
                    null,
                    0L,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    style,
                    composerRef,
                    0,
                    131066
                )
            } else {
                composer.U()
            }
            Unit
        }

        9 -> {
            val holder = captured as app.trailing.Y_2
            val composerRef = second as b0.l
            val flags = third as Int
            val shouldRun = (flags and 0x11) != 16
            val forceFlag = flags and 1
            val composer = composerRef as b0.J_2
            val running = composer.R(forceFlag, shouldRun)
            if (running) {
                // Unlike kind 11, the badge is read from the holder each time this runs. W.k.a
                // gets null, 6 and 12 here, where kind 11 passes q7.c_2.c, 3078 and 4.
                val badge = holder.c
                if (badge is b8.b_2) {
                    composer.a0(-137569244)
                    val color = badge.a.a
                    val sized = E.n0_2.d(r0.n_2.a, 8)
                    W.k.a(
                        E.d_2.k(sized, 6, -8),
                        color,
                        0L,
                        null,
                        composerRef,
                        6,
                        12
                    )
                    composer.q(false)
                } else {
                    composer.a0(-137143025)
                    composer.q(false)
                }
            } else {
                composer.U()
            }
            Unit
        }

        8 -> {
            val contentCache = captured as p0.t_2
            val entry = first as p2.e_2
            val composerRef = second as b0.l
            val flags = third as Int
            // changedBits is computed only when bits 2 and 4 of flags are clear: f(entry) true
            // gives 4, false gives 2. Example: flags 0 with f false gives changed 2, and 2 and
            // 0x13 = 2, which is not 18, so the body runs. Flags 18 skips the check, and 18 and
            // 0x13 = 18, so it does not run.
            val changedBits = if ((flags and 6) == 0) {
                if ((composerRef as b0.J_2).f(entry)) 0x4 else 0x2
            } else 0
            val changed = changedBits or flags
            val shouldRun = (changed and 0x13) != 18
            val forceFlag = changed and 1
            val composer = composerRef as b0.J_2
            val running = composer.R(forceFlag, shouldRun)
            if (running) {
                val key = entry.b
                val excludedKeys = composer.j(q2.g_2.a) as Set<*>
                // A key found in the set read through q2.g_2.a gets an empty group and no content.
                val excluded = key in excludedKeys
                if (!excluded) {
                    composer.a0(1574916499)
                    // The group keyed by entry.b through Y is closed by the second q(false) below.
                    composer.Y(1159182959, key)
                    val remembered = composer.M()
                    val content = if (remembered === b0.k.a) {
                        // The cache is checked before any instance is made. Each key therefore
                        // maps to one l0.d_2 wrapping a kind 5 ContentLambda, and that same object
                        // is reused even when the composer slot is new.
                        var cached = contentCache[key]
                        if (cached == null) {
                            val movable = b0.V_2()
                            val body = ContentLambda(movable, 5)
                            val created = l0.d_2(1032736913, true, body)
                            contentCache[key] = created
                            cached = created
                        }
                        val typed = cached as B8.f_2
                        composer.k0(typed)
                        typed
                    } else {
                        remembered
                    }
                    val movableContent = content as B8.f_2
                    val inner = l0.i_2.d(-804085656, p2.h_2(entry, 2), composerRef)
                    // The cached content runs as kind 5, with inner as its parameter.
                    movableContent.invoke(inner, composerRef, 54)
                    composer.q(false)
                    composer.q(false)
                } else {
                    composer.a0(1576267665)
                    composer.q(false)
                }
            } else {
                composer.U()
            }
            Unit
        }

        7 -> {
            val entriesState = captured as b0.c0_2
            val entry = first as p2.e_2
            val composerRef = second as b0.l
            val flags = third as Int
            val changedBits = if ((flags and 6) == 0) {
                if ((composerRef as b0.J_2).f(entry)) 0x4 else 0x2
            } else 0
            val changed = changedBits or flags
            val shouldRun = (changed and 0x13) != 18
            val forceFlag = changed and 1
            val composer = composerRef as b0.J_2
            val running = composer.R(forceFlag, shouldRun)
            if (running) {
                val entriesValue = entriesState.getValue()
                // Example: flags 0 with f(entry) true gives changed 4, and 4 and 0xe = 4, so the
                // predicate from e5.h_2(entry, 8) is rebuilt. Otherwise the stored one is reused.
                val entryChanged = (changed and 0xe) == 4
                val entries = entriesValue as List<*>
                var rememberedPredicate = composer.M()
                val recreate = entryChanged || rememberedPredicate === b0.k.a
                if (recreate) {
                    val created = e5.h_2(entry, 8)
                    rememberedPredicate = created
                    composer.k0(rememberedPredicate)
                }
                val predicate = rememberedPredicate as B8.c_2
                val anyMatch = entries.any { predicate.invoke(it) as Boolean }
                // RESUMED when any entry satisfies the predicate; CREATED otherwise, including
                // when the list is empty.
                val maxState = if (anyMatch) androidx.lifecycle.q_2.RESUMED else androidx.lifecycle.q_2.CREATED
                val ownerValue = com.bumptech.glide.d_2.F(maxState, composerRef)
                b0.s_2.a(
                    j2.h_2.a.a(ownerValue),
                    l0.i_2.d(-1713684244, p2.h_2(entry, 1), composerRef),
                    composerRef,
                    56
                )
            } else {
                composer.U()
            }
            Unit
        }

        6 -> {
            val host = captured as o0.c_2
            val entry = first as p2.e_2
            val composerRef = second as b0.l
            val flags = third as Int
            val changedBits = if ((flags and 6) == 0) {
                if ((composerRef as b0.J_2).f(entry)) 0x4 else 0x2
            } else 0
            val changed = changedBits or flags
            val shouldRun = (changed and 0x13) != 18
            val forceFlag = changed and 1
            val composer = composerRef as b0.J_2
            val running = composer.R(forceFlag, shouldRun)
            if (running) {
                val key = entry.b
                val body = p2.h_2(entry, 0)
                val content = l0.i_2.d(121262920, body, composerRef)
                // The entry's key b and its wrapped p2.h_2(entry, 0) body are handed to host.f.
                host.f(key, content, composerRef, 48)
            } else {
                composer.U()
            }
            Unit
        }

        5 -> {
            val movable = captured as b0.V_2
            val parameter = first
            val composerRef = second as b0.l
            val flags = third as Int
            // Flag bit 8 chooses h instead of f for comparing the parameter. The result maps to 4
            // or 2, as in the other branches.
            val changedBits = if ((flags and 6) == 0) {
                val parameterChanged = if ((flags and 8) == 0) {
                    (composerRef as b0.J_2).f(parameter)
                } else {
                    (composerRef as b0.J_2).h(parameter)
                }
                if (parameterChanged) 0x4 else 0x2
            } else 0
            val changed = changedBits or flags
            val shouldRun = (changed and 0x13) != 18
            val forceFlag = changed and 1
            val composer = composerRef as b0.J_2
            val running = composer.R(forceFlag, shouldRun)
            if (running) {
                // The movable captured by kind 8 and the parameter are passed to D with
                // composer.l().
                composer.D(movable, composer.l(), parameter, false)
            } else {
                composer.U()
            }
            Unit
        }

        4 -> {
            val gate = captured as V8.g_2
            // Kind 4 only calls b() on the captured gate.
            gate.b()
            Unit
        }

        else -> {
            // Any kind not matched above ends up here, and captured must be a String.
            val content = captured as String
            val padding = first as E.c0_2
            val composerRef = second as b0.l
            val flags = third as Int
            val changedBits = if ((flags and 6) == 0) {
                if ((composerRef as b0.J_2).f(padding)) 0x4 else 0x2
            } else 0
            val changed = changedBits or flags
            val shouldRun = (changed and 0x13) != 18
            val forceFlag = changed and 1
            val composer = composerRef as b0.J_2
            val running = composer.R(forceFlag, shouldRun)
            if (running) {
                // The text and padding are wrapped by A.f_2(21, ...) and passed as the body to
                // T.t0_2.c.
                val body = l0.i_2.d(386560128, A.f_2(21, content, padding), composerRef)
                T.t0_2.c(null, body, composerRef, 48)
            } else {
                composer.U()
            }
            Unit
        }
    }
}

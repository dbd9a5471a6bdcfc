/* Stand-in for the billing SDK's native library libmegjb.so, which MiguApplication loads at start.
 * It is empty: nothing in this project calls into it. */

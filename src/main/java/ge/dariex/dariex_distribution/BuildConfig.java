package ge.dariex.dariex_distribution;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

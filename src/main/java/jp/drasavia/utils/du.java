package jp.drasavia.utils;

/**
 * DebugLog の短い名前. 全ての機能は DebugLog にある。
 */
public class du extends DebugLog {
}

// Stand-in for brigadier's Message: only what this project calls, written from its callers.
package com.mojang.brigadier;

public interface Message {
    String getString();
}

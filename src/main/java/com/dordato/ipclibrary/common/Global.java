package com.dordato.ipclibrary.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Global {
    /** One thread, so SDK calls run one at a time in the order they were queued. */
    public static final ExecutorService es = Executors.newSingleThreadExecutor();
}

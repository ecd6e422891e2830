package com.minovex.color.common.model.other;

/**
 * The paging part of a list answer (UserList). Nothing in the app reads its contents, so it holds
 * no fields; Gson skips whatever the server sends in it.
 */
public class Paging {
}

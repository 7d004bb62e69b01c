/*
 * Checked exception with no members of its own; it has only the implicit no-argument constructor,
 * so it cannot be given a message.
 */
package com.zaltatro.showguys.framework.network;

public class RequestException extends Exception{

}

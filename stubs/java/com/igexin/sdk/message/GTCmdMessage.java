// Stand-in for the Getui push SDK's GTCmdMessage (com.igexin.sdk.message, not served by any
// registry): the result of a command sent to the push service. This stand-in sends no commands.
package com.igexin.sdk.message;

public class GTCmdMessage {
}

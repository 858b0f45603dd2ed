/*
 * Contract for sending outgoing protocol messages and responses, each through its own method.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.v1.messages.Messages;
import es.zaltaren.sdk.v1.messages.Responses;

public interface MessageSender2 {

  void sendMessage(Messages.ZaltarenMessage message);

  void sendResponse(Responses.Response message);
}

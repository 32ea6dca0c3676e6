// Stand-in for the object-storage client library: reply to an archive upload with extraction.
package oracle.cloudstorage.api.put;

import java.util.List;

import oracle.cloudstorage.api.IReply;
import oracle.cloudstorage.api.reply.IReplyPartError;

public interface IExtractArchiveReply extends IReply {

    /** "Number Files Created" of the reply. */
    int getCreated();

    /** "Errors" of the reply; empty if none. */
    List<IReplyPartError> getErrors();
}

// Stand-in for the object-storage client library: one failed entry of a bulk reply.
package oracle.cloudstorage.api.reply;

import oracle.cloudstorage.api.http.Status;

/** One file of an archive upload that could not be stored. */
public interface IReplyPartError {

    String getObjectId();

    Status getStatus();
}

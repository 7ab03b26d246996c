// Cloud Code of the app's Parse backend.
//
// The app reads a brewprint's or bean stash's likeCount and commentCount but never writes them:
// the backend keeps them in step with the "like" and "comment" rows of the Activity class that
// point at the record.
//
// The app asks for records whose "delete" is not true. On PostgreSQL that matches nothing while
// the column does not exist yet, so each record is saved with delete false until it says otherwise.

async function count(activity, by) {
  const field = { like: 'likeCount', comment: 'commentCount' }[activity.get('type')];
  const target = activity.get('brewprint') || activity.get('beanStash');
  if (!field || !target) return;
  target.increment(field, by);
  try {
    await target.save(null, { useMasterKey: true });
  } catch (e) {
    // a record deleted since has no count left to keep
    if (e.code !== Parse.Error.OBJECT_NOT_FOUND) throw e;
  }
}

Parse.Cloud.afterSave('Activity', async (request) => {
  if (!request.original) await count(request.object, 1);
});

Parse.Cloud.afterDelete('Activity', async (request) => {
  await count(request.object, -1);
});

for (const className of ['brewprint', 'beanStash']) {
  Parse.Cloud.beforeSave(className, (request) => {
    if (request.object.get('delete') === undefined) request.object.set('delete', false);
  });
}

// The app's Parse backend: parse-server (the real npm package) on PostgreSQL, files kept on disk
// under the working directory, listening on loopback. Each setting comes from the environment;
// the defaults match the app's parse_* string resources.
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const env = process.env;
const host = env.PARSE_HOST || '127.0.0.1';
const port = Number(env.PARSE_PORT || 1337);

ParseServer.startApp({
  appId: env.PARSE_APP_ID || 'coffeescale',
  clientKey: env.PARSE_CLIENT_KEY || 'coffeescale-client-key',
  masterKey: env.PARSE_MASTER_KEY || 'coffeescale-master-key',
  masterKeyIps: ['127.0.0.1', '::1'],
  databaseURI: env.PARSE_DATABASE_URI || 'postgres://postgres@127.0.0.1:5433/parse',
  filesAdapter: new FSFilesAdapter(),
  cloud: `${__dirname}/cloud.js`,
  // Cloud Code's own requests go over HTTP: parse-server 9.10's in-process routing reads
  // route params in a way that router 2.3 no longer provides
  directAccess: false,
  // the app signs in on its own account server, so its requests carry no Parse session
  fileUpload: { enableForPublic: true },
  allowClientClassCreation: true,
  host,
  port,
  mountPath: '/parse',
  serverURL: `http://${host}:${port}/parse`,
}).catch(e => {
  console.error(e);
  process.exit(1);
});

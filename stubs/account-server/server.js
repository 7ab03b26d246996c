// Stand-in for the app's own account server (a sign-in service that can't be had here).
// Serves the paths of com.priveza.utility.ServerAPI as form POSTs under the base URL that
// Constants.url names, answering {"success":true,"result":{...}} or
// {"success":false,"errcode":{"err_msg":...}}, plus GET /photo/<userid>.jpg for profile photos.
// Node 20, built-in modules only. Listens on 127.0.0.1:$ACCOUNT_SERVER_PORT (default 8390).
// Accounts live in memory, and also in the JSON file $ACCOUNT_SERVER_DATA when it is set.
// A forgotten password is replaced by a new one, which is "mailed" by printing it on stdout.
'use strict';
const http = require('http');
const crypto = require('crypto');
const fs = require('fs');

const PORT = Number(process.env.ACCOUNT_SERVER_PORT || 8390);
const DATA = process.env.ACCOUNT_SERVER_DATA || '';
const HOUSE_ID = '1'; // Constants.priveza_id: the house account that every feed follows

let db = { nextId: 2, users: [{ userid: HOUSE_ID, email: '', name: 'Coffee Scale', token: '', location: '',
  website: '', adventurer: '', photo: '', facebook_id: '', twitter_id: '', updateCount: 0 }] };
if (DATA && fs.existsSync(DATA)) db = JSON.parse(fs.readFileSync(DATA, 'utf8'));
function save() {
  if (DATA) fs.writeFileSync(DATA, JSON.stringify(db));
}

function hash(password, salt) {
  return crypto.scryptSync(password, salt, 32).toString('hex');
}
function setPassword(user, password) {
  user.salt = crypto.randomBytes(8).toString('hex');
  user.password = hash(password, user.salt);
}
function md5(text) {
  return crypto.createHash('md5').update(text).digest('hex');
}

class Refused extends Error {}
function need(value, message) {
  if (!value) throw new Refused(message);
  return value;
}
const byEmail = (email) => db.users.find((u) => u.email && u.email.toLowerCase() === String(email).toLowerCase());
const byToken = (token) => need(token && db.users.find((u) => u.token === token), 'user token is invalid');

function newUser(fields) {
  const user = { userid: String(db.nextId++), email: '', name: '', token: crypto.randomBytes(16).toString('hex'),
    location: '', website: '', adventurer: '', photo: '', facebook_id: '', twitter_id: '', updateCount: 0, ...fields };
  db.users.push(user);
  return user;
}

// The photo's address without the scheme, as the app stores it ("http://" is added by the app).
function photoUrl(user, host) {
  return user.photo ? `${host}/photo/${user.userid}.jpg?v=${user.updateCount}` : '';
}
function account(api, user, host) {
  return { api, userid: user.userid, email: user.email, photo: photoUrl(user, host), icon: photoUrl(user, host),
    usrtoken: user.token, name: user.name };
}
function listed(user, host) {
  return { userid: user.userid, name: user.name, icon: photoUrl(user, host), adventurer: user.adventurer };
}

// A social sign-in: the app sends the network's id and token, a timestamp, and md5(token + timestamp).
function social(api, key, f, host) {
  need(f.id, 'id is empty');
  need(f.token && f.secret === md5(f.token + f.timestamp), 'secret does not match');
  const user = db.users.find((u) => u[key] === f.id) || newUser({ [key]: f.id, name: f.name || '' });
  return { ...account(api, user, host), [key]: user[key], account: user.email };
}

const api = {
  'login/email_register': (f, host) => {
    need(/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(f.email || ''), 'email is invalid');
    need(f.password, 'password is empty');
    need(!byEmail(f.email), 'email is already registered');
    const user = newUser({ email: f.email, name: f.name || f.email.split('@')[0] });
    setPassword(user, f.password);
    return account('email_register', user, host);
  },
  'login/email_checkin': (f, host) => {
    need(f.email, 'email is empty');
    const user = need(byEmail(f.email), 'email not found');
    need(user.password && hash(f.password || '', user.salt) === user.password, 'password is incorrect');
    return account('email_checkin', user, host);
  },
  'login/facebook_asso': (f, host) => social('facebook_asso', 'facebook_id', f, host),
  'login/twitter_asso': (f, host) => social('twitter_asso', 'twitter_id', f, host),
  'login/forget_password': (f) => {
    const user = need(f.email && byEmail(f.email), 'email not found');
    const password = crypto.randomBytes(4).toString('hex');
    setPassword(user, password);
    console.log(`mail to ${user.email}: your new password is ${password}`);
    return { api: 'forget_password', userid: user.userid, email: user.email };
  },
  'login/change_password': (f) => {
    const user = byToken(f.usrtoken);
    need(user.password && hash(f.old_password || '', user.salt) === user.password, 'password is incorrect');
    need(f.new_password, 'new password is empty');
    setPassword(user, f.new_password);
    return { api: 'change_password', email: user.email };
  },
  'login/personal_get': (f, host) => {
    byToken(f.usrtoken);
    const user = need(db.users.find((u) => u.userid === f.target_userid), 'user not found');
    return { api: 'personal_get', userid: user.userid, email: user.email, name: user.name, photo: photoUrl(user, host),
      icon: photoUrl(user, host), cover: '', location: user.location, job: '', website: user.website,
      adventurer: user.adventurer, award: '', experience: '', certification: '' };
  },
  'login/personal_modify': (f, host) => {
    const user = byToken(f.usrtoken);
    for (const key of ['name', 'location', 'website', 'adventurer']) if (f[key] !== undefined) user[key] = f[key];
    if (f.photo) user.photo = f.photo; // base64 JPEG
    user.updateCount++;
    return { api: 'personal_modify', usrtoken: user.token, userid: user.userid, email: user.email,
      updateCount: user.updateCount, photo: photoUrl(user, host), icon: photoUrl(user, host) };
  },
  // Users whose name holds the keyword (any case), from "start" (default 0), at most "count" (default 20).
  'login/search_user': (f, host) => {
    byToken(f.usrtoken);
    const keyword = need((f.keyword || '').trim(), 'keyword is empty').toLowerCase();
    const found = db.users.filter((u) => u.name.toLowerCase().includes(keyword));
    const start = Number(f.start || 0);
    const page = found.slice(start, start + Number(f.count || 20));
    return { api: 'search_user', total: found.length, start, count: page.length, user_list: page.map((u) => listed(u, host)) };
  },
  // Accounts for a comma-separated id_list of a type: "1" Twitter ids, "2" Facebook ids, "3" emails.
  'login/search_friend': (f, host) => {
    byToken(f.usrtoken);
    const key = need({ 1: 'twitter_id', 2: 'facebook_id', 3: 'email' }[f.type], 'type is invalid');
    const ids = (f.id_list || '').split(',').map((s) => s.trim()).filter(Boolean);
    const found = [];
    const missing = [];
    for (const id of ids) {
      const user = db.users.find((u) => u[key] && u[key].toLowerCase() === id.toLowerCase());
      if (user) found.push(listed(user, host)); else missing.push(id);
    }
    return { api: 'search_friend', start: 0, count: found.length, type: f.type, user_list: found,
      nofound_user_list: missing, no_found_count: missing.length };
  },
};

function reply(res, status, body, type = 'application/json; charset=utf-8') {
  res.writeHead(status, { 'Content-Type': type });
  res.end(body);
}

const server = http.createServer((req, res) => {
  const path = new URL(req.url, 'http://x').pathname.replace(/^\/+/, '');
  const photo = /^photo\/(\d+)\.jpg$/.exec(path);
  if (req.method === 'GET' && photo) {
    const user = db.users.find((u) => u.userid === photo[1]);
    if (!user || !user.photo) return reply(res, 404, 'no photo', 'text/plain');
    return reply(res, 200, Buffer.from(user.photo, 'base64'), 'image/jpeg');
  }
  if (req.method !== 'POST' || !api[path]) return reply(res, 404, JSON.stringify({ success: false, errcode: { err_msg: 'no such command' } }));
  let body = '';
  req.setEncoding('utf8');
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    const fields = Object.fromEntries(new URLSearchParams(body));
    try {
      const result = api[path](fields, req.headers.host);
      save();
      reply(res, 200, JSON.stringify({ success: true, result }));
    } catch (e) {
      if (!(e instanceof Refused)) console.error(e);
      reply(res, 200, JSON.stringify({ success: false, errcode: { err_msg: e instanceof Refused ? e.message : 'server error' } }));
    }
  });
});

server.listen(PORT, '127.0.0.1', () => console.log(`account server on 127.0.0.1:${PORT}`));
for (const signal of ['SIGINT', 'SIGTERM']) process.on(signal, () => server.close(() => process.exit(0)));

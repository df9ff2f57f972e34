// ScratchIt's backend as it runs here: Parse Server at /parse and the voucher images at /vouchers,
// on 127.0.0.1:1337.
const express = require('express');
const { ParseServer } = require('parse-server');
const config = require('./config.json');

const app = express();
app.use('/vouchers', express.static(__dirname + '/vouchers'));
const server = new ParseServer(config);
server.start().then(() => {
  app.use('/parse', server.app);
  app.listen(1337, '127.0.0.1');
});

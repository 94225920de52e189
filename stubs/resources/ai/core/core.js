// Stand-in for the AI core (the Node.js process the plug-in starts). It serves the chat page,
// speaks JSON-RPC with the plug-in over the /host WebSocket, keeps what the plug-in sent it, and
// relays requests to the plug-in: POST /call {"method", "params"} answers with the plug-in's result
// or error. Usage: node core.js <chat dir>
'use strict';
const fs = require('fs');
const http = require('http');
const path = require('path');
const { WebSocketServer } = require('ws');

const chatDir = process.argv[2] || path.join(__dirname, '..', 'chat');
const state = { page: 'Chat', ack: 'UNKNOWN', promptText: '', focusCount: 0, licenseState: null, commands: [], connected: false };
const pending = new Map();
let host = null;
let nextId = 1;

function sendToHost(message) {
	if (!host) {
		throw new Error('The host is not connected');
	}
	host.send(JSON.stringify(Object.assign({ jsonrpc: '2.0' }, message)));
}

function requestHost(method, params) {
	return new Promise((resolve, reject) => {
		const id = nextId++;
		pending.set(id, { resolve, reject });
		try {
			sendToHost(params === undefined ? { id, method } : { id, method, params });
		} catch (e) {
			pending.delete(id);
			reject({ code: -32603, message: e.message });
		}
	});
}

function setPage(page) {
	if (state.page !== page) {
		state.page = page;
		sendToHost({ method: 'frontPageChanged', params: { toFrontPage: page } });
	}
}

// What the plug-in calls on the core (ICore)
const handlers = {
	insertTextInPrompt: (params) => { state.promptText += params.text; },
	focusInput: () => { state.focusCount++; },
	updateCoreLicenseState: (params) => { state.licenseState = params.state; },
	executeCommand: (params) => {
		state.commands.push(params.command);
		if (params.command === 'ro.evvono.dvt.ai.ShowHistory') {
			setPage('History');
		} else if (params.command === 'ro.evvono.dvt.ai.ShowConversation' || params.command === 'ro.evvono.dvt.ai.OpenNewSession') {
			setPage('Chat');
		}
	},
};

function onHostMessage(text) {
	const message = JSON.parse(text);
	if (message.method) {
		const handler = handlers[message.method];
		if (handler) {
			handler(message.params || {});
			if (message.id !== undefined) {
				sendToHost({ id: message.id, result: null });
			}
		} else if (message.id !== undefined) {
			sendToHost({ id: message.id, error: { code: -32601, message: 'Unhandled method ' + message.method } });
		}
	} else if (pending.has(message.id)) {
		const call = pending.get(message.id);
		pending.delete(message.id);
		if (message.error) {
			call.reject(message.error);
		} else {
			call.resolve(message.result);
		}
	}
}

function readBody(req) {
	return new Promise((resolve) => {
		let body = '';
		req.on('data', (chunk) => { body += chunk; });
		req.on('end', () => resolve(body ? JSON.parse(body) : {}));
	});
}

function answer(res, status, value) {
	res.writeHead(status, { 'Content-Type': 'application/json' });
	res.end(JSON.stringify(value));
}

const server = http.createServer(async (req, res) => {
	try {
		if (req.method === 'POST' && req.url === '/call') {
			const call = await readBody(req);
			requestHost(call.method, call.params)
				.then((result) => answer(res, 200, { result: result === undefined ? null : result }))
				.catch((error) => answer(res, 200, { error }));
		} else if (req.method === 'POST' && req.url === '/page') {
			setPage((await readBody(req)).page);
			answer(res, 200, state);
		} else if (req.method === 'POST' && req.url === '/ack') {
			state.ack = (await readBody(req)).ack;
			requestHost('updateAcknowledgmentState', { ack: state.ack })
				.then(() => answer(res, 200, state))
				.catch((error) => answer(res, 200, { error }));
		} else if (req.url === '/state') {
			answer(res, 200, state);
		} else {
			const file = path.join(chatDir, req.url === '/' ? 'index.html' : path.normalize(req.url));
			if (!file.startsWith(chatDir) || !fs.existsSync(file)) {
				answer(res, 404, { error: 'not found' });
				return;
			}
			res.writeHead(200, { 'Content-Type': file.endsWith('.html') ? 'text/html' : 'text/plain' });
			fs.createReadStream(file).pipe(res);
		}
	} catch (e) {
		answer(res, 500, { error: { message: e.message } });
	}
});

const wss = new WebSocketServer({ noServer: true });
server.on('upgrade', (req, socket, head) => {
	if (req.url !== '/host') {
		socket.destroy();
		return;
	}
	wss.handleUpgrade(req, socket, head, (ws) => {
		host = ws;
		state.connected = true;
		ws.on('message', (data) => onHostMessage(data.toString()));
		ws.on('close', () => {
			if (host === ws) {
				host = null;
				state.connected = false;
			}
		});
	});
});

// The plug-in's runtime manager holds our stdin: when it goes away, so does the core.
process.stdin.on('end', () => process.exit(0));
process.stdin.resume();

server.listen(0, '127.0.0.1', () => {
	const port = server.address().port;
	console.log('NODE_SERVER_STATUS:' + JSON.stringify({
		hostWsUrl: 'ws://127.0.0.1:' + port + '/host',
		chatUrl: 'http://127.0.0.1:' + port + '/',
	}));
});

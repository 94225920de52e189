// Stand-in for an external MCP connector. It finds the live IDE endpoint in the registry folder,
// answers the handshake with its pid, calls invokeTool once (JSON-RPC over TCP) and prints the
// progress notifications and the result. Usage: node connector.js <toolName> [<JSON input>]
'use strict';
const fs = require('fs');
const net = require('net');
const os = require('os');
const path = require('path');

const [toolName, inputText = '{}'] = process.argv.slice(2);
if (!toolName) {
	console.error('usage: node connector.js <toolName> [<JSON input>]');
	process.exit(2);
}
const input = JSON.parse(inputText);
const dir = path.join(process.env.DVT_USER_DIR || path.join(os.homedir(), '.dvt'), 'mcp', 'registry');

// Live as the endpoint counts it: a status written at most 10 s ago. Newest id first.
const live = (fs.existsSync(dir) ? fs.readdirSync(dir) : []).filter(f => !f.endsWith('.status')).sort().reverse().flatMap(f => {
	try {
		const status = JSON.parse(fs.readFileSync(path.join(dir, f + '.status'), 'utf8'));
		return Date.now() / 1000 - status.timestamp <= 10 ? [JSON.parse(fs.readFileSync(path.join(dir, f), 'utf8'))] : [];
	} catch (e) {
		return [];
	}
});
const registry = live.find(r => (r.projectPaths || []).includes(input.project_path)) || live[0];
if (!registry) {
	console.error('No live MCP endpoint in ' + dir);
	process.exit(1);
}

const socket = net.connect(registry.port, registry.host === os.hostname() ? '127.0.0.1' : registry.host);
let buffer = Buffer.alloc(0);
let handshaken = false;

function send(message) {
	const body = Buffer.from(JSON.stringify(Object.assign({ jsonrpc: '2.0' }, message)));
	socket.write('Content-Length: ' + body.length + '\r\n\r\n');
	socket.write(body);
}

function onMessage(message) {
	if (message.method === 'sendProgressNotification') {
		const [token, progress, total, text] = message.params;
		console.log(`progress [${token}] ${progress}/${total}: ${text}`);
	} else if (message.id === 1) {
		if (message.error) {
			console.log('error: ' + message.error.message);
		} else {
			console.log(message.result ? message.result.result : String(message.result));
		}
		process.exitCode = message.error ? 1 : 0;
		socket.end();
	}
}

socket.on('data', data => {
	buffer = Buffer.concat([buffer, data]);
	if (!handshaken) {
		const end = buffer.indexOf('\n');
		if (end < 0) {
			return;
		}
		const answer = buffer.subarray(0, end).toString().trim();
		buffer = buffer.subarray(end + 1);
		if (answer !== 'ready') {
			console.error('The endpoint answered: ' + answer);
			process.exit(1);
		}
		handshaken = true;
		socket.write(process.pid + '\n');
		// The endpoint reads the pid line with a read-ahead Scanner; nothing more may arrive with it.
		setTimeout(() => send({ id: 1, method: 'invokeTool', params: { toolName, input, progressToken: 'progress-' + process.pid, connectorPid: process.pid } }), 300);
		return;
	}
	for (;;) {
		const headerEnd = buffer.indexOf('\r\n\r\n');
		const length = headerEnd < 0 ? -1 : Number(/Content-Length: *(\d+)/i.exec(buffer.subarray(0, headerEnd).toString())[1]);
		if (headerEnd < 0 || buffer.length < headerEnd + 4 + length) {
			return;
		}
		onMessage(JSON.parse(buffer.subarray(headerEnd + 4, headerEnd + 4 + length).toString()));
		buffer = buffer.subarray(headerEnd + 4 + length);
	}
});
socket.on('error', e => {
	console.error('Connection failed: ' + e.message);
	process.exit(1);
});

// Stand-in of the Azure Cosmos DB service for the example and the tests: a listener in front of
// @vercel/cosmosdb-server (storage and SQL) that adds what the Java SDK's direct mode needs
// (replica addresses, LSN headers, query plans) and the throughput offers.
// Usage: node server.js PORT KEY_PEM CERT_PEM [SEED_JSON]
const fs = require("fs");
const https = require("https");
const { createHttpsServer } = require("@vercel/cosmosdb-server");
const query = require("@zeit/cosmosdb-query").default;

const [port, keyFile, certFile, seedFile] = process.argv.slice(2);
const server = createHttpsServer({ key: fs.readFileSync(keyFile), cert: fs.readFileSync(certFile) });
const cosmosListener = server.listeners("request")[0];
server.removeListener("request", cosmosListener);

const REPLICAS = 4;
const offers = [];

function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    req.on("data", chunk => chunks.push(chunk));
    req.on("end", () => resolve(Buffer.concat(chunks).toString()));
    req.on("error", reject);
  });
}

function answer(res, status, body) {
  res.writeHead(status, { "content-type": "application/json", "x-ms-request-charge": "1" });
  res.end(JSON.stringify(body));
}

function addresses(url) {
  const rangeId = url.searchParams.get("$partitionKeyRangeIds") || "M";
  const list = [];
  for (let n = 0; n < REPLICAS; n += 1) {
    list.push({
      isPrimary: n === 0,
      protocol: "https",
      physcialUri: `https://localhost:${port}/r${n}/`,
      partitionIndex: `${rangeId}#0`,
      partitionKeyRangeId: rangeId
    });
  }
  return { Addresss: list };
}

function queryPlan(text) {
  return {
    partitionedQueryExecutionInfoVersion: 2,
    queryInfo: {
      distinctType: "None",
      orderBy: [],
      orderByExpressions: [],
      groupByExpressions: [],
      groupByAliases: [],
      aggregates: [],
      groupByAliasToAggregateType: {},
      rewrittenQuery: "",
      hasSelectValue: /^\s*select\s+value\b/i.test(text)
    },
    queryRanges: [{ min: "", max: "FF", isMinInclusive: true, isMaxInclusive: false }]
  };
}

// Records the offer of a container that POST /dbs/{db}/colls has just created.
function recordOffer(req, responseBody) {
  const container = JSON.parse(responseBody);
  const autopilot = req.headers["x-ms-cosmos-offer-autopilot-settings"];
  const manual = req.headers["x-ms-offer-throughput"];
  const id = String(offers.length + 1);
  offers.push({
    id,
    _rid: id,
    _self: `offers/${id}/`,
    offerVersion: "V2",
    offerType: "Invalid",
    resource: container._self,
    offerResourceId: container._rid,
    content: autopilot
      ? { offerThroughput: 0, offerAutopilotSettings: JSON.parse(autopilot) }
      : { offerThroughput: manual ? Number(manual) : 400 }
  });
}

async function handle(req, res) {
  const url = new URL(req.url, `https://localhost:${port}`);
  if (req.method === "GET" && url.pathname.replace(/^\/+/, "") === "addresses/") {
    return answer(res, 200, addresses(url));
  }
  let path = decodeURIComponent(url.pathname.replace(/^\/r\d+(?=\/)/, ""));
  req.url = path + url.search;
  path = path.replace(/^\/+|\/+$/g, "");

  if (req.headers["x-ms-cosmos-is-query-plan-request"]) {
    return answer(res, 200, queryPlan(JSON.parse(await readBody(req)).query));
  }
  if (req.method === "POST" && path === "offers") {
    const body = JSON.parse(await readBody(req));
    const result = query(body.query).exec(offers, { parameters: body.parameters || [] }).result;
    return answer(res, 200, { Offers: result, _count: result.length });
  }
  const offer = /^offers\/([^/]+)$/.exec(path);
  if (req.method === "GET" && offer) {
    const found = offers.find(o => o.id === offer[1] || o._rid === offer[1]);
    return found ? answer(res, 200, found) : answer(res, 404, { message: "offer not found" });
  }

  req.headers["x-ms-documentdb-query-enablecrosspartition"] = "true";
  res.setHeader("lsn", "1");
  res.setHeader("x-ms-global-committed-lsn", "1");
  res.setHeader("x-ms-quorum-acked-lsn", "1");
  res.setHeader("x-ms-current-replica-set-size", String(REPLICAS));
  res.setHeader("x-ms-current-write-quorum", "3");
  if (req.method === "POST" && /^dbs\/[^/]+\/colls$/.test(path)) {
    const end = res.end.bind(res);
    res.end = (body, ...rest) => {
      if (res.statusCode === 201) recordOffer(req, body);
      return end(body, ...rest);
    };
  }
  return cosmosListener(req, res);
}

server.on("request", (req, res) => {
  handle(req, res).catch(err => answer(res, 500, { message: err.message }));
});

// Sends one request to this server, as a client would.
function call(method, path, body, headers = {}) {
  return new Promise((resolve, reject) => {
    const req = https.request(
      { host: "localhost", port, method, path, rejectUnauthorized: false,
        headers: { "content-type": "application/json", ...headers } },
      res => {
        res.resume();
        res.on("end", () => (res.statusCode < 300 ? resolve() : reject(new Error(`${method} ${path}: ${res.statusCode}`))));
      }
    );
    req.on("error", reject);
    req.end(JSON.stringify(body));
  });
}

// Seed file: { database: { container: { partitionKey, throughput | maxThroughput, items, ...properties } } }
async function seed(file) {
  const databases = JSON.parse(fs.readFileSync(file, "utf8"));
  for (const [db, containers] of Object.entries(databases)) {
    await call("POST", "/dbs", { id: db });
    for (const [id, spec] of Object.entries(containers)) {
      const { partitionKey, throughput, maxThroughput, items = [], ...properties } = spec;
      const headers = maxThroughput
        ? { "x-ms-cosmos-offer-autopilot-settings": JSON.stringify({ maxThroughput }) }
        : throughput ? { "x-ms-offer-throughput": String(throughput) } : {};
      await call("POST", `/dbs/${db}/colls`, { id, partitionKey: { paths: [partitionKey], kind: "Hash" }, ...properties }, headers);
      for (const item of items) {
        await call("POST", `/dbs/${db}/colls/${id}/docs`, item);
      }
    }
  }
}

server.listen(Number(port), "127.0.0.1", async () => {
  if (seedFile) await seed(seedFile);
  console.log(`Cosmos DB stand-in ready at https://localhost:${port}/`);
});
